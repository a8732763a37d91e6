package com.matrixone.apps.domain;

/** Stand-in for the platform's select names. */
public interface DomainConstants {

  String SELECT_ID = "id";
  String SELECT_TYPE = "type";
  String SELECT_NAME = "name";
  String SELECT_REVISION = "revision";
  String SELECT_ATTRIBUTE_TITLE = "attribute[Title]";
}
