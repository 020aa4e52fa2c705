/*
 * Single-method contract for objects that can be told to pause.
 */
package app.player;

public interface Pausable {
    void pause();
}
