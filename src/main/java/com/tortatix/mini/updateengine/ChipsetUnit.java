package com.tortatix.mini.updateengine;

/**
 * One entry of UpdateEngineActivity's table of GPU chipsets, which nothing fills yet.
 */
public class ChipsetUnit {
}
