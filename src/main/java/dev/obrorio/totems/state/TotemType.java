/*
 * Six totem kinds that controllers and ledger settings are keyed by.
 */
package dev.obrorio.totems.state;

public enum TotemType { EARTH, SPIRIT, AIR, FIRE, WATER, DEATH }
