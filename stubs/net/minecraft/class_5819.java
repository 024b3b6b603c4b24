// Stand-in for Minecraft's Random (class_5819): a random source backed by java.util.Random.
package net.minecraft;

/**
 * method_43047 wraps an unseeded java.util.Random with no check on use across threads;
 * method_43048 throws when the bound is not positive.
 */
public interface class_5819 {
    static class_5819 method_43047() {
        java.util.Random random = new java.util.Random();
        return new class_5819() {
            @Override
            public int method_43048(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public long method_43055() {
                return random.nextLong();
            }

            @Override
            public boolean method_43056() {
                return random.nextBoolean();
            }

            @Override
            public double method_43058() {
                return random.nextDouble();
            }
        };
    }

    int method_43048(int bound);

    long method_43055();

    boolean method_43056();

    double method_43058();
}
