// Stand-in for REI's ViewSearchBuilder (not served here): a type only.
package me.shedaniel.rei.api.client.view;

public interface ViewSearchBuilder {
}
