/*
 * Base control for choosing a stream by language: list the languages, read the current one, select
 * one, or fall back to the default.
 */
package org.davic.media;

import javax.media.Control;

/**
 * Selects a stream by its language.
 */
public interface LanguageControl extends Control {

	public String[] listAvailableLanguages();

	public String getCurrentLanguage();

	public void selectLanguage(String lang) throws LanguageNotAvailableException, NotAuthorizedException;

	public String selectDefaultLanguage() throws NotAuthorizedException;
}
