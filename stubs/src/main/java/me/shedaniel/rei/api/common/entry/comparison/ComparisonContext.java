// Stand-in for REI's ComparisonContext (not served here): how strictly entries are compared.
package me.shedaniel.rei.api.common.entry.comparison;

public enum ComparisonContext {
    EXACT,
    FUZZY
}
