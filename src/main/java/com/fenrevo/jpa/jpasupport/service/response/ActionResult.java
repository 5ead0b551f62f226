/*
 * Outcome of a response: success or error.
 */
package com.fenrevo.jpa.jpasupport.service.response;

public enum ActionResult {
    SUCCESS, ERROR
}
