package com.garrafen.toolbox.resources;

/** Anchor class for loading the images that sit beside it. */
public class Resources {
}
