/*
 * Declares the press and release callbacks, each taking a raw key code.
 */
package mian;

/**
 * 按钮事件
 */
public interface KeyHandler {
    void keyPressed(int key);

    void keyReleased(int key);

}
