/*
 * Loads the plug-in's icons by file name through ResourceManager, and builds the icon of the
 * program the system registers for a file extension. Only the program icons are cached here, in
 * PROGRAM_IMAGES; the two lookups share no state.
 */
package com.drametia.enterprisespace.util;

import com.drametia.enterprisespace.EnterpriseSpaceActivator;
import com.drametia.mole.resourcemanager.ResourceManager;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;

/**
 * The plug-in's icons (icons/ beside its classes) and the system's icons for file types.
 */
public class ImageUtil {
    /**
     * Keyed by extension. A null result is stored as well, so an extension with no program or no
     * icon data is looked up only once.
     */
    private static final Map<String, Image> PROGRAM_IMAGES = new HashMap<String, Image>();

    /**
     * Null when the plug-in has no icon of that name.
     */
    public static Image getImage(String fileName) {
        return ResourceManager.getImage(EnterpriseSpaceActivator.class, "icons/" + fileName);
    }

    /**
     * The icon of the program registered for the extension, or null when there is none.
     */
    public static Image getProgramImage(String ext) {
        if (PROGRAM_IMAGES.containsKey(ext)) {
            return PROGRAM_IMAGES.get(ext);
        }
        Program program = Program.findProgram(ext);
        ImageData data = program == null ? null : program.getImageData();
        Image image = data == null ? null : new Image(Display.getDefault(), data);
        PROGRAM_IMAGES.put(ext, image);
        return image;
    }
}
