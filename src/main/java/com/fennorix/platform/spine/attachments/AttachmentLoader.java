package com.fennorix.platform.spine.attachments;

import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.PathAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

/**
 * Creates attachments of each kind for a skin; only region and mesh attachments take a path.
 */
public interface AttachmentLoader
{


    public RegionAttachment newRegionAttachment(Skin skin, String name, String path);

    public MeshAttachment newMeshAttachment(Skin skin, String name, String path);

    public BoundingBoxAttachment newBoundingBoxAttachment(Skin skin, String name);

    public PathAttachment newPathAttachment(Skin skin, String name);
}
