// Stand-in for Minecraft's net.minecraft.nbt.NbtList (intermediary class_2499). All elements share one tag type.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> elements = new ArrayList<>();
    private byte elementType;

    // Tag type of the elements (0 while empty).
    public byte getHeldType() {
        return elementType;
    }

    @Override
    public class_2520 get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        checkType(element);
        return elements.set(index, element);
    }

    @Override
    public void add(int index, class_2520 element) {
        checkType(element);
        elements.add(index, element);
        elementType = element.getType();
    }

    @Override
    public class_2520 remove(int index) {
        class_2520 removed = elements.remove(index);
        if (elements.isEmpty()) {
            elementType = 0;
        }
        return removed;
    }

    private void checkType(class_2520 element) {
        if (elementType != 0 && element.getType() != elementType) {
            throw new UnsupportedOperationException("Trying to add tag of type " + element.getType() + " to list of " + elementType);
        }
    }

    @Override
    public byte getType() {
        return 9;
    }

    @Override
    public class_2520 copy() {
        class_2499 copy = new class_2499();
        for (class_2520 e : elements) {
            copy.add(e.copy());
        }
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2499 other && elements.equals(other.elements);
    }

    @Override
    public int hashCode() {
        return elements.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < elements.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(elements.get(i));
        }
        return sb.append(']').toString();
    }
}
