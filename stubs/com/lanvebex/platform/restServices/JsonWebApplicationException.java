package com.lanvebex.platform.restServices;

import jakarta.ws.rs.WebApplicationException;

/** Stand-in for the platform's web application exception with a JSON body. */
public class JsonWebApplicationException extends WebApplicationException {
}
