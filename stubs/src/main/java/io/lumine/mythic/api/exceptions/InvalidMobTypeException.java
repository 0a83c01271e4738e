// Stand-in for MythicMobs (no registry here serves it): thrown for an unknown mob type.
package io.lumine.mythic.api.exceptions;

public class InvalidMobTypeException extends Exception {
    public InvalidMobTypeException(String message) { super(message); }
}
