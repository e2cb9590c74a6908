/*
 * Lists four movement directions as enum constants: up, down, left, right.
 */
package com.example.game2048;

public enum Direction {
    UP,
    DOWN,
    LEFT,
    RIGHT
}
