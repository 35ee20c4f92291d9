package dev.obrorio.totems.state;

/**
 * Values carry no behavior or ordering in this file.
 */
public enum InputPhase { PRESS, HOLD, RELEASE }
