// Stand-in for XUpdate (com.xuexiang.xupdate), written for this project from the calls its code makes.
package com.xuexiang.xupdate.entity;

/** The prompt's look; this stand-in has no settings, the app's own prompter draws its dialog. */
public class PromptEntity {
}
