/*
 * Runs as a compile-time annotation processor. process files every field annotated with Id or
 * Column into one Model per enclosing class, keyed by the class's qualified name, and records each
 * class's Id field type in classKeys. It then passes the same models first to generate, which
 * writes a Generated<Entity>Dao interface, and then to generateImpl, which writes an abstract
 * Generated<Entity>JpaDaoImpl with criteria predicate helpers for Long, Date and String fields.
 * Both get the key type from getKeyType, which walks up the superclasses. classKeys outlives each
 * call to process, while models is rebuilt on every call.
 */
package com.fenrevo.jpa.jpasupport.annotation.processor;

import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Filer;
import javax.annotation.processing.Messager;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.Name;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.PrimitiveType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.Types;
import javax.tools.Diagnostic;
import javax.tools.JavaFileObject;

/**
 * Generates DAO interfaces and their implementations for JPA entities whose fields are annotated with the Id or
 * Column annotation.
 *
 */
@SupportedAnnotationTypes({
        "javax.persistence.Id",
        "javax.persistence.Column"
})
@SupportedSourceVersion(SourceVersion.RELEASE_6)
public class JpaEntityDaoProcessor extends AbstractProcessor {

    // Keyed by entity class name; holds the type of the class's Id field, the key type of its DAO.
    private final Map<String, TypeMirror> classKeys = new HashMap<>();

    // Writes one interface per entity, extending GenericDao with the entity, its Filter class and
    // the type of its Id field as key.
    private void generate(final Filer filer, final LinkedHashMap<String, Model> models) throws Exception {

        // Iteration follows the LinkedHashMap's insertion order, which is the order in which
        // processAnnotation first met each class; one source file is created per entity.
        for (String className : models.keySet()) {

            Model model = models.get(className);

            String fullClassName = model.getClassName();
            // Drops the last package segment and appends dao.generated, so a model package of
            // com.example.model gives com.example.dao.generated. The package needs at least one
            // dot, or substring(0, -1) throws and process reports that as an error.
            String packageName = model.getPackageName().substring(0, model.getPackageName().lastIndexOf(".")) + ".dao.generated";
            // Keeps the text after the last dot, so com.example.model.Person gives Person and the
            // interface name GeneratedPersonDao.
            String onlyClassName = fullClassName.substring(fullClassName.lastIndexOf(".") + 1, fullClassName.length());
            String onlyFilterClassName = onlyClassName + "Filter";
            String generatedOnlyClassName = "Generated" + onlyClassName + "Dao";
            String generatedFullClassName = packageName + "." + generatedOnlyClassName;

            System.out.println("+++ generating " + generatedFullClassName);

            // The Filer hands the new source to the compiler for a later round, and it throws if
            // asked to create a name already created in this compilation.
            JavaFileObject javaFileObject = filer.createSourceFile(generatedFullClassName);
            Writer writer = javaFileObject.openWriter();

            writer.write("package " + packageName + ";\n");
            writer.write("\n");

            writer.write("import com.fenrevo.jpa.jpasupport.dao.GenericDao;\n");
            writer.write("import " + fullClassName + ";\n");
            // The output refers to Person and PersonFilter, so a class named after the entity plus
            // Filter must exist in the entity's package for it to compile.
            writer.write("import " + fullClassName + "Filter;\n");

            writer.write("\n");
            writer.write("/* Generated on " + new Date() + " by JpaEntityDaoProcessor */\n");
            writer.write("\n");

            // the Id field determines the key type; the first id is taken only when no Id is found
            Iterator<Name> idsIterator = model.getIds().keySet().iterator();
            // Every model built from an Id or Column field has at least one entry in ids, so
            // next() finds one; its type is only the fallback passed to getKeyType.
            Name name = idsIterator.next();
            TypeMirror typeMirror = getKeyType(model.getElement(), model.getIds().get(name));
            String keyType = typeMirror.toString();
            // With a long Id this writes public interface GeneratedPersonDao extends
            // GenericDao<Person, PersonFilter, java.lang.Long>; the key type is written fully
            // qualified, so it needs no import.
            writer.write("public interface " + generatedOnlyClassName + " extends GenericDao<" + onlyClassName + ", "
                    + onlyFilterClassName + ", " + keyType + "> { \n");
            writer.write("\n");
            writer.write("} \n");
            writer.flush();
            writer.close();

        }
    }

    // Writes one abstract class per entity that extends GenericJpaDaoImpl, implements the
    // interface from generate, and adds protected predicate builders for each field in ids. Its
    // package and interface names are derived exactly as in generate, and changing one derivation
    // without the other leaves the import and the implements clause naming a class that is never
    // written.
    private void generateImpl(final Filer filer, final LinkedHashMap<String, Model> models) throws Exception {

        for (String className : models.keySet()) {

            Model model = models.get(className);

            String fullClassName = model.getClassName();
            // For com.example.model this gives com.example.dao.generated.impl, a subpackage of the
            // interface's package, which is why the interface is imported explicitly below.
            String packageName = model.getPackageName().substring(0, model.getPackageName().lastIndexOf(".")) + ".dao.generated.impl";
            String interfacePackageName = model.getPackageName().substring(0, model.getPackageName().lastIndexOf("."))
                    + ".dao.generated";
            String onlyClassName = fullClassName.substring(fullClassName.lastIndexOf(".") + 1, fullClassName.length());
            String onlyFilterClassName = onlyClassName + "Filter";
            String interfaceOnlyClassName = "Generated" + onlyClassName + "Dao";
            String generatedOnlyClassName = "Generated" + onlyClassName + "JpaDaoImpl";
            String generatedFullClassName = packageName + "." + generatedOnlyClassName;
            String interfaceFullClassName = interfacePackageName + "." + interfaceOnlyClassName;

            System.out.println("+++ generating " + generatedFullClassName);

            JavaFileObject javaFileObject = filer.createSourceFile(generatedFullClassName);
            Writer writer = javaFileObject.openWriter();

            writer.write("package " + packageName + ";\n");
            writer.write("\n");

            writer.write("import javax.persistence.criteria.Predicate;\n");
            writer.write("import javax.persistence.criteria.Path;\n");
            writer.write("import com.fenrevo.jpa.jpasupport.dao.impl.GenericJpaDaoImpl;\n");
            writer.write("import " + interfaceFullClassName + ";\n");
            writer.write("import " + fullClassName + ";\n");
            writer.write("import " + fullClassName + "Filter;\n");
            // The entity's metamodel class, such as Person_, supplies the attribute constants used
            // in calls like get(Person_.name); it must exist from elsewhere for the output to
            // compile.
            writer.write("import " + fullClassName + "_;\n");
            writer.write("import javax.persistence.criteria.CriteriaBuilder;\n");

            // write the imports to the output writer
            for (TypeMirror type : model.getTypes()) {
                // Types from java.lang are imported implicitly, so they are skipped, as are primitives
                // and arrays; a generic type is imported without its type arguments. A type may be
                // written more than once if the types collection allows duplicates.
                if (type.getKind() == TypeKind.DECLARED && !type.toString().startsWith("java.lang.")) {
                    writer.write("import " + processingEnv.getTypeUtils().erasure(type) + ";\n");
                }
            }

            writer.write("\n");
            writer.write("/* Generated on " + new Date() + " by JpaEntityDaoImplProcessor */\n");
            writer.write("\n");

            // the Id field determines the key type, as in generate
            Iterator<Name> idsIterator = model.getIds().keySet().iterator();
            Name idName = idsIterator.next();
            TypeMirror idType = getKeyType(model.getElement(), model.getIds().get(idName));
            // This is the same key type generate wrote, so the type arguments given to
            // GenericJpaDaoImpl match the ones the implemented interface gives to GenericDao.
            String keyType = idType.toString();
            writer
                    .write("public abstract class " + generatedOnlyClassName + " extends GenericJpaDaoImpl<" + onlyClassName + ", "
                            + onlyFilterClassName + ", " + keyType + "> implements " + interfaceOnlyClassName + " { \n");
            writer.write("\n");
            // Writes a public no-argument constructor that passes the entity class, such as
            // Person.class, to the GenericJpaDaoImpl constructor.
            writer.write("\tpublic " + generatedOnlyClassName + "(){\n");
            writer.write("\t\t super(" + onlyClassName + ".class);\n\t}\n\n");

            // write the members to the output writer
            Iterator<Name> membersIterator = model.getIds().keySet().iterator();
            // Members are produced for every entry in ids, which holds both Id and Column fields;
            // the columns map is not read by either generator.
            while (membersIterator.hasNext()) {
                Name name = membersIterator.next();

                // Upper-cases the first letter for use in method names, so a field createdOn gives
                // CreatedOn and the method inCreatedOnInterval.
                String attributeNameCamel = name.toString().toUpperCase().substring(0, 1) + name.toString().substring(1);
                TypeMirror typeMirror = model.getIds().get(name);

                // generate code for Long variables
                if (getSimpleClassName(typeMirror.toString()).equals("Long")) {
                    writer.write("\t//----------------" + attributeNameCamel + "----------------\n");
                    writer.write("\tprotected Predicate in" + attributeNameCamel + "Interval(final Path<" + onlyClassName + "> "
                            + onlyClassName.toLowerCase() + ", final Long lowerBound, final Long upperBound){");
                    writer.write("\n");

                    writer.write("\t\tCriteriaBuilder cb=em.getCriteriaBuilder();\n");

                    // conjunction() is an always-true predicate, so each non-null bound can be
                    // and-ed onto it, and returning it unchanged means null filter values restrict
                    // nothing.
                    writer.write("\t\tPredicate predicate = cb.conjunction();\n");

                    writer.write("\t\tif (lowerBound == null && upperBound==null) {\n");
                    writer.write("\t\t\treturn predicate;\n");
                    writer.write("\t\t}\n");

                    writer.write("\t\tif (lowerBound != null){\n");
                    // Bounds are inclusive: lowerBound 10 with upperBound null yields true AND id
                    // >= 10.
                    writer.write("\t\t\tpredicate = cb.and(predicate, cb.greaterThanOrEqualTo(");
                    writer.write(onlyClassName.toLowerCase() + ".get(" + onlyClassName + "_." + name + "), lowerBound));\n\t\t}\n");

                    writer.write("\t\tif (upperBound != null){\n");
                    writer.write("\t\t\tpredicate = cb.and(predicate, cb.lessThanOrEqualTo(");
                    writer.write(onlyClassName.toLowerCase() + ".get(" + onlyClassName + "_." + name + "), upperBound));\n\t\t}\n");

                    writer.write("\t\treturn predicate;\n\t}\n");

                    writer.write("\n");

                    writer.write("\t//----------------" + attributeNameCamel + "----------------\n");
                    // The Equals method takes the raw field name, as in idEquals, whereas the
                    // Interval method uses the capitalised form.
                    writer.write("\tprotected Predicate " + name + "Equals(final Path<" + onlyClassName + "> " + onlyClassName.toLowerCase()
                            + ", final Long statement){");

                    writer.write("\n");

                    writer.write("\t\tCriteriaBuilder cb=em.getCriteriaBuilder();\n");

                    writer.write("\t\tPredicate predicate = cb.conjunction();\n");
                    writer.write("\t\tif (statement == null) {\n");
                    writer.write("\t\t\treturn predicate;\n");
                    writer.write("\t\t}\n");

                    writer.write("\t\telse {\n");

                    writer.write("\t\t\tpredicate = cb.and(predicate, cb.equal(");
                    writer.write(onlyClassName.toLowerCase() + ".get(" + onlyClassName + "_." + name + "), statement));\n\t\t}\n");

                    writer.write("\t\treturn predicate;\n\t}\n");

                }

                // generate code for Date variables
                if (getSimpleClassName(typeMirror.toString()).equals("Date")) {
                    // Both java.util.Date and java.sql.Date match here; the unqualified Date in
                    // the generated parameters resolves through the import that the types loop
                    // wrote for the field's own Date class.
                    writer.write("\t//----------------" + attributeNameCamel + "----------------\n");
                    writer.write("\tprotected Predicate in" + attributeNameCamel + "Interval(final Path<" + onlyClassName + "> "
                            + onlyClassName.toLowerCase() + ", final Date lowerBound, final Date upperBound){");
                    writer.write("\n");

                    writer.write("\t\tCriteriaBuilder cb=em.getCriteriaBuilder();\n");

                    writer.write("\t\tPredicate predicate = cb.conjunction();\n");

                    writer.write("\t\tif (lowerBound == null && upperBound==null) {\n");
                    writer.write("\t\t\treturn predicate;\n");
                    writer.write("\t\t}\n");

                    writer.write("\t\tif (lowerBound != null){\n");
                    writer.write("\t\t\tpredicate = cb.and(predicate, cb.greaterThanOrEqualTo(");
                    writer.write(onlyClassName.toLowerCase() + ".get(" + onlyClassName + "_." + name + "), lowerBound));\n\t\t}\n");

                    writer.write("\t\tif (upperBound != null){\n");
                    writer.write("\t\t\tpredicate = cb.and(predicate, cb.lessThanOrEqualTo(");
                    writer.write(onlyClassName.toLowerCase() + ".get(" + onlyClassName + "_." + name + "), upperBound));\n\t\t}\n");

                    writer.write("\t\treturn predicate;\n\t}\n");

                    writer.write("\n");

                    writer.write("\t//----------------" + attributeNameCamel + "----------------\n");
                    writer.write("\tprotected Predicate " + name + "Equals(final Path<" + onlyClassName + "> " + onlyClassName.toLowerCase()
                            + ", final Date statement){");

                    writer.write("\n");

                    writer.write("\t\tCriteriaBuilder cb=em.getCriteriaBuilder();\n");

                    writer.write("\t\tPredicate predicate = cb.conjunction();\n");
                    writer.write("\t\tif (statement == null) {\n");
                    writer.write("\t\t\treturn predicate;\n");
                    writer.write("\t\t}\n");

                    writer.write("\t\telse {\n");

                    writer.write("\t\t\tpredicate = cb.and(predicate, cb.equal(");
                    writer.write(onlyClassName.toLowerCase() + ".get(" + onlyClassName + "_." + name + "), statement));\n\t\t}\n");

                    writer.write("\t\treturn predicate;\n\t}\n");

                }

                // generate code for String variables
                if (getSimpleClassName(typeMirror.toString()).equals("String")) {

                    writer.write("\t//----------------" + attributeNameCamel + "----------------\n");
                    writer.write("\tprotected Predicate " + name + "Contains(final Path<" + onlyClassName + "> " + onlyClassName.toLowerCase()
                            + ", final String statement){");
                    writer.write("\n");

                    writer.write("\t\tCriteriaBuilder cb=em.getCriteriaBuilder();\n");

                    writer.write("\t\tPredicate predicate = cb.conjunction();\n");
                    writer.write("\t\tif (statement == null) {\n");
                    writer.write("\t\t\treturn predicate;\n");
                    writer.write("\t\t} else {\n");
                    writer.write("\t\t\tpredicate = cb.and(predicate, cb.like(");
                    // The generated code wraps the value in percent signs at run time, so a
                    // statement of ab matches any value containing ab anywhere.
                    writer.write(onlyClassName.toLowerCase() + ".get(" + onlyClassName + "_." + name + "), \"%\" + statement + \"%\"));\n\t\t}\n");
                    writer.write("\t\treturn predicate;\n\t}\n");

                    writer.write("\n");
                    writer.write("\t//----------------" + attributeNameCamel + "----------------\n");
                    writer.write("\tprotected Predicate " + name + "DoesNotContain(final Path<" + onlyClassName + "> " + onlyClassName.toLowerCase()
                            + ", final String statement){");
                    writer.write("\n");

                    writer.write("\t\tCriteriaBuilder cb=em.getCriteriaBuilder();\n");

                    writer.write("\t\tPredicate predicate = cb.conjunction();\n");
                    writer.write("\t\tif (statement == null) {\n");
                    writer.write("\t\t\treturn predicate;\n");
                    writer.write("\t\t}\n");

                    writer.write("\t\telse {\n");

                    writer.write("\t\t\tpredicate = cb.and(predicate, cb.notLike(");
                    // notLike with the same pattern keeps only rows whose value does not contain
                    // the statement; a null statement again returns the always-true predicate.
                    writer.write(onlyClassName.toLowerCase() + ".get(" + onlyClassName + "_." + name + "), \"%\" + statement + \"%\"));\n\t\t}\n");

                    writer.write("\t\treturn predicate;\n\t}\n");

                }

                // Separates members with a blank line, but none is written after the last one.
                if (membersIterator.hasNext()) {
                    writer.write("\n");

                }

            }
            // end class
            writer.write("} \n");

            writer.flush();
            writer.close();

        }

    }

    // Returns the type of the Id field of the class, or of its nearest superclass in this round that
    // has one, else firstIdType; a primitive is boxed, as a type argument must be.
    private TypeMirror getKeyType(final Element classElement, final TypeMirror firstIdType) {
        Types typeUtils = processingEnv.getTypeUtils();
        // classKeys keys come from processAnnotation's model class names. Example: Employee
        // extends Person, Employee has only Column fields, and Person has a long Id; the lookup
        // misses Employee, the recursion finds Person's long, and the boxing below returns
        // java.lang.Long.
        TypeMirror keyType = classKeys.get(classElement.toString());
        if (keyType == null) {
            TypeMirror superclass = ((TypeElement) classElement).getSuperclass();
            // The superclass of Object, and of an interface, has kind NONE, which ends the walk
            // with firstIdType. Because classKeys outlives each round, a superclass processed in
            // an earlier round is still found.
            keyType = superclass.getKind() == TypeKind.DECLARED ? getKeyType(typeUtils.asElement(superclass), firstIdType) : firstIdType;
        }
        return keyType.getKind().isPrimitive() ? typeUtils.boxedClass((PrimitiveType) keyType).asType() : keyType;
    }

    // Returns the text after the last dot; a name with no dot comes back whole, because
    // lastIndexOf gives -1 and substring then starts at 0.
    private String getSimpleClassName(final String fullClassName) {
        return fullClassName.substring(fullClassName.lastIndexOf(".") + 1, fullClassName.length());
    }

    // Called once per round by the compiler. annotations holds whichever of Id and Column occur in
    // this round's sources and may be empty, in which case no model is built and nothing is
    // written.
    @Override
    public boolean process(final Set<? extends TypeElement> annotations, final RoundEnvironment roundEnv) {
        System.out.println("++++++ generating predicate factory for interfaces for jpa dao classes");

        Messager messager = processingEnv.getMessager();
        LinkedHashMap<String, Model> models = new LinkedHashMap<>();

        /*
         * Will loop twice, once for @Column and once for @Id
         */
        for (TypeElement typeElement : annotations) {

            // For each element at the current level.
            for (Element element : roundEnv.getElementsAnnotatedWith(typeElement)) {
                processAnnotation(typeElement, element, models);
            }
        }
        // Now we can start generating.
        if (models.size() > 0) {
            // Any exception from either generator, including file creation or string slicing,
            // becomes a compile error through the Messager, and generation stops at that point.
            try {

                // Remove Ids from columns so we do not have duplicates for the two loops above.
                for (String className : models.keySet()) {
                    Model model = models.get(className);
                    for (Name idName : model.getIds().keySet()) {
                        model.getColumns().remove(idName);
                    }
                }

                // Both generators walk the same cleaned models in the same order, so each entity
                // yields one interface and one implementation.
                generate(processingEnv.getFiler(), models);

                generateImpl(processingEnv.getFiler(), models);

            } catch (Exception e) {
                messager.printMessage(Diagnostic.Kind.ERROR, e.getMessage());
            }
        }

        System.out.println("++++++ generation complete");

        // Claim the annotations
        return true;
    }

    // Files one annotated field under the model of its enclosing class, creating that model the
    // first time the class is seen.
    private void processAnnotation(final TypeElement typeElement, final Element element, final LinkedHashMap<String, Model> models) {
        // For a field, the enclosing element is its class, whose toString is the qualified name,
        // such as com.example.model.Person.
        String className = element.getEnclosingElement().toString(); // class
        Model model = models.get(className);
        if (model == null) {
            // Everything before the last dot, so com.example.model.Person gives com.example.model.
            String packageName = className.substring(0, className.lastIndexOf("."));
            model = new Model(className, packageName);
            // The class element is kept so getKeyType can later reach its superclass.
            model.setElement(element.getEnclosingElement());
            models.put(className, model);
        }

        // Fields annotated with Id or Column are added as ids; only the Id gives the key type.
        if (typeElement.toString().equals("javax.persistence.Id") || typeElement.toString().equals("javax.persistence.Column")) {
            // Keyed by simple field name, so a field carrying both Id and Column is put twice
            // under one key and kept only once.
            model.getIds().put(element.getSimpleName(), element.asType());

            if (typeElement.toString().equals("javax.persistence.Id")) {
                // Only Id fields set classKeys; if a class had two Id fields, the one processed
                // later would replace the earlier.
                classKeys.put(model.getClassName(), element.asType());
            }
            // Must add type for use in imports later on.
            model.getTypes().add(element.asType());
        }
        // Add columns.
        else {
            // Reached only for an annotation other than Id or Column; such fields are kept as
            // columns and never as ids, though their types are still added for imports.
            model.getColumns().put(element.getSimpleName(), element.asType());

            // Must add type for use in imports later on.
            model.getTypes().add(element.asType());
        }

    }

}
