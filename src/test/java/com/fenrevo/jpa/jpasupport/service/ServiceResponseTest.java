/*
 * Checks that DataResponse, Message and ApplicationException carry an outcome with its messages,
 * and that the Assert helper throws the expected exceptions and messages.
 */
package com.fenrevo.jpa.jpasupport.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenrevo.jpa.jpasupport.exception.ApplicationException;
import com.fenrevo.jpa.jpasupport.service.response.ActionResult;
import com.fenrevo.jpa.jpasupport.service.response.DataResponse;
import com.fenrevo.jpa.jpasupport.service.response.Message;
import com.fenrevo.jpa.jpasupport.service.response.Message.MessageType;
import com.fenrevo.jpa.jpasupport.service.util.Assert;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class ServiceResponseTest {

	@Test
	void responsesAndExceptionsCarryTheOutcomeWithItsMessages() {
		// Type, key and context; toString puts them in the order type, context, key.
		Message message = new Message(MessageType.ERROR, "person.notFound", "id");
		DataResponse<String> response = new DataResponse<>(ActionResult.ERROR, message, "data");
		assertEquals(ActionResult.ERROR, response.getActionResult());
		assertEquals(Arrays.asList(message), response.getMessages());
		assertEquals("ERROR in context id: person.notFound", message.toString());

		IllegalStateException cause = new IllegalStateException();
		ApplicationException exception = new ApplicationException(message, cause);
		assertEquals(Arrays.asList(message), exception.getMessages());
		assertEquals(cause, exception.getCause());
		// A cause-only exception has an empty list of messages, not null.
		assertEquals(Collections.emptyList(), new ApplicationException(cause).getMessages());
		// The same holds for a response built with no arguments.
		assertEquals(Collections.emptyList(), new DataResponse<String>().getMessages());
	}

	@Test
	void assertThrowsOnNullOrMismatch() {
		Assert.assertEquals("a", "a");
		assertEquals("name is null.",
				assertThrows(NullPointerException.class, () -> Assert.assertNotNull(null, "name")).getMessage());
		// A null first argument gives a NullPointerException rather than a mismatch.
		assertThrows(NullPointerException.class, () -> Assert.assertEquals(null, "a"));
		// A mismatch throws with "Not match."; assertThrows accepts any RuntimeException subclass.
		assertEquals("Not match.",
				assertThrows(RuntimeException.class, () -> Assert.assertEquals("a", "b")).getMessage());
	}
}
