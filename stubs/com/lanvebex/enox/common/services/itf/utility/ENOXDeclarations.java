package com.lanvebex.enox.common.services.itf.utility;

/**
 * Stand-in for the platform's ENOX names. The component property names are the selects that the
 * stand-in evaluates on the component's object.
 */
public class ENOXDeclarations {

  public static final String sENOPSUModelName = "PSU";
  public static final String sIsXCADContext = "IsXCADContext";
  public static final String sSymbolicType = "attribute[SymbolicType]";
  public static final String sCADMaster = "attribute[XCADExtension.V_CADOrigin]";
  public static final String sTitle = "attribute[PLMEntity.V_Name]";
  public static final String sKind = "attribute[Kind]";
  public static final String sStatus = "current";
  public static final String sRealType = "type";
}
