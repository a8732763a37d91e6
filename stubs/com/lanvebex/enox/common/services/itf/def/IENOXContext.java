package com.lanvebex.enox.common.services.itf.def;

import java.util.Map;

import matrix.db.Context;

/** Stand-in for the platform's ENOX session over a database context. */
public interface IENOXContext {

  void init(Context context, Map params);

  void open(boolean readOnly);

  void startTransaction(boolean update, String name);

  void endTransaction();

  void close();
}
