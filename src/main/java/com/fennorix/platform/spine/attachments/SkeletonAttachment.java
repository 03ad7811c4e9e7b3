package com.fennorix.platform.spine.attachments;

import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.attachments.Attachment;

public class SkeletonAttachment extends Attachment
{

    /**
     * Stays null until setSkeleton is called, because the constructor sets only the name.
     */
    private Skeleton skeleton;

    public SkeletonAttachment(String name) {
        super(name);
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    public void setSkeleton(Skeleton skeleton) {
        this.skeleton = skeleton;
    }

}
