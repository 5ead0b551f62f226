package com.fenrevo.jpa.jpasupport.annotation.processor;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.FilerException;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.Name;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.Types;
import javax.tools.JavaFileObject;

@SupportedAnnotationTypes({ "javax.persistence.Entity", "javax.persistence.Id",
    "javax.persistence.Column", "javax.persistence.Version", "javax.persistence.OneToOne",
    "javax.persistence.ManyToOne", "javax.persistence.OneToMany" })
@SupportedSourceVersion(SourceVersion.RELEASE_6)
public class JpaEntityFilterProcessor extends AbstractProcessor {

  enum FilterType {
    EQ, LIKE, LOW_HIGH, IN_TYPE, IN_IDS
  }

  private Map<TypeMirror, String> typeMirrorMapping = new HashMap<TypeMirror, String>();

  private LinkedHashMap<String, Model> models = new LinkedHashMap<String, Model>();

  private void cleanModels() {
    // remove name duplications
    for (String className : models.keySet()) {
      Model model = models.get(className);
      for (Name idName : model.getIds().keySet()) {
        model.getColumns().remove(idName);
      }
      for (Name mapsIdName : model.getMapsIds().keySet()) {
        model.getAssociations().remove(mapsIdName);
        model.getColumns().remove(mapsIdName);
      }
      for (Name versionName : model.getVersions().keySet()) {
        model.getColumns().remove(versionName);
      }
      Iterator<Name> assocIterator = model.getAssociations().keySet().iterator();
      while (assocIterator.hasNext()) {
        Name assocName = assocIterator.next();
        if (model.getIds().containsKey(assocName)) {
          assocIterator.remove();
        }
      }
    }
  }

  /**
   * Where the code generation begins.
   */
  private void generateCode() throws IOException {
    for (String className : models.keySet()) {
      Model model = models.get(className);
      String qualifiedClassName = model.getClassName();
      String packageName = model.getPackageName();
      String onlyClassName = qualifiedClassName
          .substring(qualifiedClassName.lastIndexOf(".") + 1, qualifiedClassName.length());

      String generatedOnlyClassName = onlyClassName + "Filter";
      String qualifiedFullClassName = packageName + "." + generatedOnlyClassName;
      System.out.println("### generating " + qualifiedFullClassName);
      JavaFileObject javaFileObject = processingEnv.getFiler().createSourceFile(
          qualifiedFullClassName);
      Writer writer = javaFileObject.openWriter();
      writer.write("package " + model.getPackageName() + ";\n");
      writer.write("\n");
      writer.write("\n");
      writer.write("@javax.annotation.Generated(value = \"" + this.getClass().getName()
          + "\", date = \"" + new Date() + "\")\n");
      writer.write("public class " + generatedOnlyClassName);
      if (model.hasParentClassName()) {
        writer.write(" extends " + model.getParentClassName() + "Filter");
      }
      writer.write(" { \n");
      writer.write("\n");

      String andSearchFieldName = "andSearch";

      if (!model.hasParentClassName()) {
        generateFieldWithGetterAndSetter(writer, "java.lang.Boolean", andSearchFieldName);
      }

      writer.write("\tpublic " + generatedOnlyClassName + "() {\n");
      if (!model.hasParentClassName()) {
        writer.write("\t\tthis." + andSearchFieldName + " = java.lang.Boolean.TRUE;\n");
        writer.write("\t}\n");
        writer.write("\tpublic " + generatedOnlyClassName + "(final java.lang.Boolean "
            + andSearchFieldName + ") {\n");
        writer.write("\t\tthis." + andSearchFieldName + " = " + andSearchFieldName + ";\n");

      } else {
        writer.write("\t\tsuper();\n");
        writer.write("\t}\n");
        writer.write("\tpublic " + generatedOnlyClassName + "(final java.lang.Boolean "
            + andSearchFieldName + ") {\n");
        writer.write("\t\tsuper(" + andSearchFieldName + ");\n");
      }
      writer.write("\t}\n");

      generateIdFilters(writer, model.getIds());
      generateColumnFilters(writer, model.getColumns());
      generateAssociationFilters(writer, model.getAssociations());

      writer.write("\n");
      writer.write("} \n");
      writer.flush();
      writer.close();
    }
  }

  private void generateAssociationFilters(Writer writer, LinkedHashMap<Name, TypeMirror> associations)
      throws IOException {
    for (Name assocName : associations.keySet()) {
      TypeMirror assocType = associations.get(assocName);
      String assocTypeAsString = typeMirrorMapping.get(assocType);
      int genericIndex = assocTypeAsString.lastIndexOf("<");
      String genericType = "java.lang.Object";
      if (genericIndex != -1) {
        genericType = assocTypeAsString.substring(genericIndex + 1, assocTypeAsString.length() - 1);
        assocTypeAsString = assocTypeAsString.substring(0, genericIndex);
      }
      if (assocTypeAsString.equals(List.class.getName())
          || assocTypeAsString.equals(Set.class.getName())) {
        generateFieldWithGetterAndSetter(writer, "java.util.List<" + genericType + "Filter>",
            assocName + "In");
        generateGetterAndSetterForInEq(writer, genericType + "Filter", assocName.toString());
      } else {
        generateFieldWithGetterAndSetter(writer, "java.util.List<java.lang.Long>", assocName
            + "In");
        generateGetterAndSetterForInEq(writer, "java.lang.Long", assocName.toString());
      }

    }
  }

  private void generateColumnFilters(Writer writer, LinkedHashMap<Name, TypeMirror> columns)
      throws IOException {

    for (Name columnName : columns.keySet()) {
      TypeMirror columnType = columns.get(columnName);
      String columTypeAsString = typeMirrorMapping.get(columnType);
      FilterType filterType = getColumnFilterType(columnType);

      if (FilterType.LOW_HIGH.equals(filterType)) {

        generateFieldWithGetterAndSetter(writer, columTypeAsString, columnName + "Low");
        generateFieldWithGetterAndSetter(writer, columTypeAsString, columnName + "High");

      } else if (FilterType.LIKE.equals(filterType) || FilterType.EQ.equals(filterType)) {
        generateFieldWithGetterAndSetter(writer, columTypeAsString, columnName + "Like");
      } else {
        if (FilterType.IN_TYPE.equals(filterType)) {
          generateFieldWithGetterAndSetter(writer, "java.util.List<" + columTypeAsString + ">",
              columnName + "In");
          generateGetterAndSetterForInEq(writer, columTypeAsString, columnName.toString());
        } else {
          generateFieldWithGetterAndSetter(writer, "java.util.List<java.lang.Long>", columnName
              + "In");
          generateGetterAndSetterForInEq(writer, "java.lang.Long", columnName.toString());
        }
      }
    }
  }

  private void generateFieldWithGetterAndSetter(Writer writer, String fieldType, String fieldName)
      throws IOException {

    generateField(writer, fieldType, fieldName);
    generateGetterAndSetter(writer, fieldType, fieldName);

  }

  private void generateGetterAndSetter(Writer writer, String fieldType, String fieldName)
      throws IOException {
    String capitalFieldName = firstCapital(fieldName);
    writer.write("\tpublic " + fieldType + " get" + capitalFieldName + "() {\n");
    writer.write("\t\treturn " + fieldName + ";\n");
    writer.write("\t}\n");
    writer.write("\tpublic void set" + capitalFieldName + "(final " + fieldType + " " + fieldName
        + ") {\n");
    writer.write("\t\tthis." + fieldName + " = " + fieldName + ";\n");
    writer.write("\t}\n");
  }

  private void generateGetterAndSetterForInEq(Writer writer, String fieldType, String fieldName)
      throws IOException {
    String capitalFieldName = firstCapital(fieldName);
    String fieldNameIn = fieldName + "In";

    writer.write("\tpublic " + fieldType + " get" + capitalFieldName + "Eq() {\n");
    writer.write("\t\tif ((" + fieldNameIn + " == null) || " + fieldNameIn + ".isEmpty()) {\n");
    writer.write("\t\t\treturn null;\n");
    writer.write("\t\t}\n");
    writer.write("\t\tif (" + fieldNameIn + ".size() > 1) {\n");
    writer
        .write("\t\t\tthrow new java.lang.IndexOutOfBoundsException(\"Size must be 0 or 1!\");\n");
    writer.write("\t\t}\n");
    writer.write("\t\treturn " + fieldNameIn + ".get(0);\n");
    writer.write("\t}\n");
    writer.write("\tpublic void set" + capitalFieldName + "Eq(final " + fieldType + " "
        + fieldNameIn + ") {\n");
    writer.write("\t\tif (" + fieldNameIn + " != null) {\n");
    writer.write("\t\t\tthis." + fieldNameIn + " = new java.util.ArrayList<" + fieldType + ">();\n");
    writer.write("\t\t\tthis." + fieldNameIn + ".add(" + fieldNameIn + ");\n");
    writer.write("\t\t} else {\n");
    writer.write("\t\t\tthis." + fieldNameIn + " = null;\n");
    writer.write("\t\t}\n");
    writer.write("\t}\n");
  }

  private void generateField(Writer writer, String fieldType, String fieldName) throws IOException {
    writer.write("\tprivate " + fieldType + " " + fieldName + " = null;\n");
  }

  private String firstCapital(String text) {
    String firstCapital = text.substring(0, 1).toUpperCase();
    return firstCapital + text.substring(1);
  }

  private FilterType getColumnFilterType(TypeMirror columnType) {

    String columnTypeAsString = typeMirrorMapping.get(columnType);

    if (columnTypeAsString == null) {
      throw new NullPointerException("columnType is not mapped for " + columnType.toString());
    }

    if (BigDecimal.class.getName().equals(columnTypeAsString)
        || BigInteger.class.getName().equals(columnTypeAsString)
        || Byte.class.getName().equals(columnTypeAsString)
        || Double.class.getName().equals(columnTypeAsString)
        || Float.class.getName().equals(columnTypeAsString)
        || Integer.class.getName().equals(columnTypeAsString)
        || Long.class.getName().equals(columnTypeAsString)
        || Short.class.getName().equals(columnTypeAsString)
        || Date.class.getName().equals(columnTypeAsString)
        || java.sql.Date.class.getName().equals(columnTypeAsString)
        || Time.class.getName().equals(columnTypeAsString)
        || Timestamp.class.getName().equals(columnTypeAsString)) {
      return FilterType.LOW_HIGH;
    } else if (String.class.getName().equals(columnTypeAsString)) {
      return FilterType.LIKE;
    } else if (Boolean.class.getName().equals(columnTypeAsString)) {
      return FilterType.EQ;
    } else {
      return FilterType.IN_TYPE;
    }
  }

  private void generateIdFilters(Writer writer, LinkedHashMap<Name, TypeMirror> ids)
      throws IOException {
    for (Name idName : ids.keySet()) {
      TypeMirror idType = ids.get(idName);
      String idTypeAsString = typeMirrorMapping.get(idType);
      if (idTypeAsString == null) {
        throw new NullPointerException("id is not mapped for " + idType.toString());
      }
      generateFieldWithGetterAndSetter(writer, idTypeAsString, idName + "Eq");
    }

  }

  /**
   * Sets the parent class name of each model from its direct supertypes, ignoring Object and
   * interfaces such as Serializable.
   */
  private void createHierarchy() {

    Types typeUtils = processingEnv.getTypeUtils();
    Iterator<String> parentIterator = models.keySet().iterator();
    while (parentIterator.hasNext()) {
      String parentClass = parentIterator.next();
      Model parentModel = models.get(parentClass);

      List<? extends TypeMirror> directSupertypes = typeUtils.directSupertypes(parentModel
          .getTypeMirror());
      for (TypeMirror typeMirror : directSupertypes) {

        String typeMirrorAsString = typeMirrorMapping.get(typeMirror);
        if (typeMirrorAsString == null) {
          typeMirrorAsString = typeMirror.toString();
        }

        if (!Object.class.getName().equals(typeMirrorAsString)
            && !Serializable.class.getName().equals(typeMirrorAsString)
            && !typeUtils.asElement(typeMirror).getKind().isInterface()) {
          parentModel.setParentClassName(typeMirrorAsString);
        }

      }
    }
  }

  /**
   * Here the annotations processing begins.
   */
  @Override
  public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
    System.out.println("++++++ generating DAO filters for entities");
    for (TypeElement typeElement : annotations) {
      for (Element element : roundEnv.getElementsAnnotatedWith(typeElement)) {
        String typeElementAsString = typeElement.toString();
        if (typeElementAsString.equals("javax.persistence.Entity")) {
          getModelByEntityElement(element);
        } else if (typeElementAsString.equals("javax.persistence.Id")) {
          processElement(element, getModelByEntityElement(element.getEnclosingElement()).getIds());
        } else if (typeElementAsString.equals("javax.persistence.Column")) {
          processElement(element,
              getModelByEntityElement(element.getEnclosingElement()).getColumns());
        } else if (typeElementAsString.equals("javax.persistence.Version")) {
          processElement(element,
              getModelByEntityElement(element.getEnclosingElement()).getVersions());
        } else if (typeElementAsString.equals("javax.persistence.OneToOne")
            || typeElementAsString.equals("javax.persistence.ManyToOne")
            || typeElementAsString.equals("javax.persistence.OneToMany")) {
          processElement(element,
              getModelByEntityElement(element.getEnclosingElement()).getAssociations());
        }
      }
    }

    cleanModels();

    // solve inheritance
    createHierarchy();

    try {
      generateCode();
    } catch (FilerException exc) {
      // thrown when the file has already been created
      return true;
    } catch (IOException e) {
      throw new RuntimeException(e);
    }

    return true;
  }

  /**
   * Process field element.
   */
  private void processElement(Element element, LinkedHashMap<Name, TypeMirror> map) {
    TypeMirror typeMirror = element.asType();
    initTypeMirrorMapping(typeMirror);
    map.put(element.getSimpleName(), typeMirror);
  }

  /**
   * Initializes TypeMirrorMapping for typeMirror.
   */
  private void initTypeMirrorMapping(TypeMirror typeMirror) {
    if (!typeMirrorMapping.containsKey(typeMirror)) {
      String typeMirrorAsString = typeMirror.toString();
      if (typeMirrorAsString.equals("short")) {
        typeMirrorAsString = Short.class.getName();
      } else if (typeMirrorAsString.equals("long")) {
        typeMirrorAsString = Long.class.getName();
      } else if (typeMirrorAsString.equals("byte")) {
        typeMirrorAsString = Byte.class.getName();
      } else if (typeMirrorAsString.equals("double")) {
        typeMirrorAsString = Double.class.getName();
      } else if (typeMirrorAsString.equals("int")) {
        typeMirrorAsString = Integer.class.getName();
      } else if (typeMirrorAsString.equals("boolean")) {
        typeMirrorAsString = Boolean.class.getName();
      } else if (typeMirrorAsString.equals("float")) {
        typeMirrorAsString = Float.class.getName();
      } else if (typeMirrorAsString.equals("char")) {
        typeMirrorAsString = Character.class.getName();
      }
      typeMirrorMapping.put(typeMirror, typeMirrorAsString);
    }
  }

  /**
   * Returns model of appropriate entity. If the model for entityElement does not exist, creates new
   * model.
   */
  private Model getModelByEntityElement(Element entityElement) {
    String className = entityElement.toString();
    Model model = models.get(className);
    if (model == null) {
      model = new Model(className);
      model.setTypeMirror(entityElement.asType());
      model.setElement(entityElement);
      models.put(className, model);
    }
    return model;
  }

}
