// Stand-in for Minecraft's VertexConsumerProvider (class_4597): with class_4598 Immediate. Hands out vertex consumers
// that draw nothing.
package net.minecraft;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    public static class class_4598 implements class_4597 {
        private static final class_4588 NOTHING = new class_4588() {
        };

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return NOTHING;
        }

        /**
         * This does nothing here; vanilla draws and clears the pending buffers.
         */
        public void method_22993() {
        }

        public void method_22994(class_1921 layer) {
        }
    }
}
