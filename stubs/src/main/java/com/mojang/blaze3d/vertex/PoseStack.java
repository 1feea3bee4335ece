// Stand-in for Blaze3D's PoseStack: a stack of model transforms (position and normal matrices), real JOML maths.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;

/** A stack of poses; the top one is {@link #last()}. */
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void translate(float x, float y, float z) {
        last().pose.translate(x, y, z);
    }

    public void rotate(Quaternionfc rotation) {
        last().pose.rotate(rotation);
        last().normal.rotate(rotation);
    }

    public void pushPose() {
        poses.push(last().copy());
    }

    public void popPose() {
        if (poses.size() == 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        poses.pop();
    }

    public Pose last() {
        return poses.peek();
    }

    /** One entry of the stack: the position matrix and the normal matrix. */
    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        public Matrix3f normal() {
            return normal;
        }

        public Pose copy() {
            return new Pose(new Matrix4f(pose), new Matrix3f(normal));
        }
    }
}
