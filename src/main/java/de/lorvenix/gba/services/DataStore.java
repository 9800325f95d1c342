package de.lorvenix.gba.services;

/**
 * The app's local store. Its data lives in Paper books, which the services and loaders open by
 * name, so this holds no state of its own.
 */
public class DataStore {
}
