// Stand-in for REI's DisplaySerializer (not served here): a type only.
package me.shedaniel.rei.api.common.display;

public interface DisplaySerializer<T extends Display> {
}
