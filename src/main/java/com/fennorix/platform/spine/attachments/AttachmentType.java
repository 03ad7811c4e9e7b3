package com.fennorix.platform.spine.attachments;

public enum AttachmentType
{
    region, boundingbox, mesh, linkedmesh, path;

    /**
     * Cached copy of values(), so lookups by ordinal do not allocate a new array each time.
     */
    public static AttachmentType[] values;

    static {
        values = values();
    }
}
