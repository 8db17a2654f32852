/**
 * <b>類IntStack</b>:固定容量的int堆棧.
 * 堆棧已滿時再壓入,會丟棄最早壓入的元素.
 */
 
public class IntStack {
    /**
     * Holds at most stack.length values; top is the number in use.
     */
    private final int[]         stack;
    private int                 top;

    public IntStack( int size ) {
        this.stack = new int[ size ];
        this.top = 0;
    }

    public void clear() {
        this.top = 0;
    }
    public int pop() {
        // Popping an empty stack returns -1 and leaves top at 0.
        if ( --this.top < 0 ) { 
            this.top = 0;
            return -1;
        }
        return this.stack[ this.top ];
    }
    public void push(int n) {
        // When full, every element shifts down one slot, dropping the oldest, and the new value
        // goes into the last slot.
        if ( this.top >= this.stack.length ) {
            for (int i = 0; i < this.stack.length - 1; i++)
                this.stack[i] = this.stack[ i+1 ];
            this.top = this.stack.length - 1;
        }
        this.stack[ this.top++ ] = n;
    }
}
