package app.model;

/** The address a request went to and the HTTP status it got (0 when no answer came). */
public class HttpResult {
    public String url;
    public int statusCode;
}
