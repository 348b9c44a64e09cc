// Stand-in for Mojang authlib's AuthenticationException (sign-in library, not rebuilt): a refused sign-in.
package com.mojang.authlib.exceptions;

public class AuthenticationException extends Exception {
    public AuthenticationException(String message) {
        super(message);
    }
}
