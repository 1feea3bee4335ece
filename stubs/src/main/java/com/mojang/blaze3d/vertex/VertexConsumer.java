// Stand-in for Blaze3D's VertexConsumer: the vertex-building chain the renderers call.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

/** Receives vertices one attribute at a time; each setter returns this consumer. */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int r, int g, int b, int a);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int overlay);

    VertexConsumer setLight(int light);

    VertexConsumer setNormal(float x, float y, float z);

    /** Adds a vertex transformed by the pose's position matrix. */
    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f p = pose.pose().transformPosition(x, y, z, new Vector3f());
        return addVertex(p.x(), p.y(), p.z());
    }

    /** Sets the colour from packed ARGB. */
    default VertexConsumer setColor(int argb) {
        return setColor(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24);
    }

    /** Sets the normal transformed by the pose's normal matrix. */
    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f n = pose.normal().transform(x, y, z, new Vector3f());
        return setNormal(n.x(), n.y(), n.z());
    }
}
