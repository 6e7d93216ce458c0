// Stand-in for Minecraft's net.minecraft.client.util.math.MatrixStack (intermediary class_4587): a stack of JOML matrices.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.NoSuchElementException;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    /**
     * Only position matrices are kept in this stub; each entry of Minecraft's stack also carries a
     * normal matrix, which scaling and rotation update.
     */
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public class_4587() {
        stack.addLast(new Matrix4f());
    }

    public void method_22903() {
        stack.addLast(new Matrix4f(stack.getLast()));
    }

    public void method_22909() {
        if (stack.size() == 1) {
            throw new NoSuchElementException("MatrixStack underflow");
        }
        stack.removeLast();
    }

    public void method_46416(float x, float y, float z) {
        stack.getLast().translate(x, y, z);
    }

    public void method_22905(float x, float y, float z) {
        stack.getLast().scale(x, y, z);
    }

    public void method_22907(Quaternionf rotation) {
        stack.getLast().rotate(rotation);
    }

    // Current (top) matrix.
    public Matrix4f getPositionMatrix() {
        return stack.getLast();
    }

    // Number of entries; 1 when every push has been popped.
    public int depth() {
        return stack.size();
    }
}
