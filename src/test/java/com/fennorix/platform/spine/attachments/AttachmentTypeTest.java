/*
 * Checks that AttachmentType.values, a static array on the type, lists all five constants in
 * declaration order.
 */
package com.fennorix.platform.spine.attachments;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class AttachmentTypeTest {

    @Test
    public void valuesFollowTheDeclarationOrder() {
        assertArrayEquals(new AttachmentType[] { AttachmentType.region, AttachmentType.boundingbox, AttachmentType.mesh,
                AttachmentType.linkedmesh, AttachmentType.path }, AttachmentType.values);
    }
}
