// Stand-in for Forge's ScreenEvent: input reaching an open screen; cancelling a Pre event keeps it from the screen.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public abstract static class MouseButtonPressed extends ScreenEvent {
        protected MouseButtonPressed(Screen screen) {
            super(screen);
        }

        public static class Pre extends MouseButtonPressed {
            /**
             * The coordinates and button are dropped; Forge's event returns them from getMouseX,
             * getMouseY and getButton.
             */
            public Pre(Screen screen, double mouseX, double mouseY, int button) {
                super(screen);
            }
        }
    }

    public abstract static class MouseButtonReleased extends ScreenEvent {
        protected MouseButtonReleased(Screen screen) {
            super(screen);
        }

        public static class Pre extends MouseButtonReleased {
            /**
             * The coordinates and button are likewise dropped here, unlike Forge.
             */
            public Pre(Screen screen, double mouseX, double mouseY, int button) {
                super(screen);
            }
        }
    }

    public abstract static class KeyPressed extends ScreenEvent {
        private final int keyCode;
        private final int scanCode;

        protected KeyPressed(Screen screen, int keyCode, int scanCode) {
            super(screen);
            this.keyCode = keyCode;
            this.scanCode = scanCode;
        }

        public int getKeyCode() {
            return keyCode;
        }

        public int getScanCode() {
            return scanCode;
        }

        public static class Pre extends KeyPressed {
            /**
             * The modifiers argument is ignored; Forge's event returns it from getModifiers.
             */
            public Pre(Screen screen, int keyCode, int scanCode, int modifiers) {
                super(screen, keyCode, scanCode);
            }
        }
    }
}
