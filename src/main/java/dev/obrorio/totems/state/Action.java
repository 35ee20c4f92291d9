/*
 * Ability slots; ResourceLedger indexes cooldowns and snapshot columns by these ordinals.
 */
package dev.obrorio.totems.state;

public enum Action { ACTIVATE, PRIMARY, SECONDARY, MOBILITY, SPECIAL, MODE, ULTIMATE }
