/*
 * toCase subtracts one, so state 6 (body) gives case 5, and state 1 (none) gives 0, which no
 * listed case uses.
 */
package app.sticker;

/**
 * Maps StickerItem's touch state (1 none, 2 top-left, 3 bottom-right, 4 top-right, 5 options,
 * 6 body) to the cases of its switches (1 delete, 2 drag-scale-turn, 3 duplicate, 4 flip or
 * options, 5 move or select).
 */
public final class StickerState {
    public static int toCase(int state) {
        return state - 1;
    }
}
