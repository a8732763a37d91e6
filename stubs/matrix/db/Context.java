package matrix.db;

import java.util.Locale;

/** Stand-in for the platform's database session: the person it was made for and a locale. */
public class Context {

  private final String user;
  private Locale locale;

  public Context(String user) {
    this.user = user;
  }

  public String getUser() {
    return user;
  }

  public Locale getLocale() {
    return locale;
  }

  public void setLocale(Locale locale) {
    this.locale = locale;
  }
}
