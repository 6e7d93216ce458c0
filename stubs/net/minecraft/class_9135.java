// Stand-in for Minecraft's net.minecraft.network.codec.PacketCodecs (intermediary class_9135). field_48554
// (STRING) and method_56363 (toList) are named by the mod; the others carry plain names.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public interface class_9135 {
    // STRING: VarInt UTF-8 length and bytes, at most 32767 chars.
    class_9139<class_2540, String> field_48554 = class_9139.method_56437(class_2540::method_10814, class_2540::method_19772);

    class_9139<class_2540, Boolean> BOOL = class_9139.method_56437(class_2540::method_52964, class_2540::readBoolean);
    class_9139<class_2540, Float> FLOAT = class_9139.method_56437(class_2540::method_52941, class_2540::readFloat);
    class_9139<class_2540, Integer> INTEGER = class_9139.method_56437(class_2540::method_53002, class_2540::readInt);
    class_9139<class_2540, Integer> VAR_INT = class_9139.method_56437(class_2540::writeVarInt, class_2540::readVarInt);

    // toList: VarInt count, then each element.
    static <B extends class_2540, V> class_9139.class_9140<B, V, List<V>> method_56363() {
        return codec -> class_9139.method_56437(
                (buf, list) -> {
                    buf.writeVarInt(list.size());
                    for (V v : list) {
                        codec.encode(buf, v);
                    }
                },
                buf -> {
                    int size = buf.readVarInt();
                    List<V> list = new ArrayList<>(Math.min(size, 65536));
                    for (int i = 0; i < size; i++) {
                        list.add(codec.decode(buf));
                    }
                    return list;
                });
    }
}
