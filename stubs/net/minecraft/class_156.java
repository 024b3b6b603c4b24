// Stand-in for Minecraft's Util (class_156): the main worker executor, which here runs each job at once on the
// calling thread so results are there when the call returns.
package net.minecraft;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class class_156 {
    private static final ExecutorService MAIN_WORKER = new AbstractExecutorService() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }

        @Override
        public void shutdown() {
        }

        @Override
        public List<Runnable> shutdownNow() {
            return List.of();
        }

        @Override
        public boolean isShutdown() {
            return false;
        }

        @Override
        public boolean isTerminated() {
            return false;
        }

        // This returns true at once and shutdown stops nothing, unlike the game's pooled worker
        // threads.
        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) {
            return true;
        }
    };

    public static ExecutorService method_27958() {
        return MAIN_WORKER;
    }
}
