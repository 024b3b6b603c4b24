// Stand-in for Minecraft's PacketCodecs (class_9135): basic codecs over the packet buffer.
package net.minecraft;

public interface class_9135 {
    class_9139<class_2540, Integer> field_48550 = class_9139.method_56437(class_2540::method_53002, class_2540::readInt);
    class_9139<class_2540, Long> field_48551 = class_9139.method_56437(class_2540::method_10791, class_2540::method_10792);
    class_9139<class_2540, String> field_48554 = class_9139.method_56437(class_2540::method_10814, class_2540::method_19772);
}
