package standin;

/**
 * Stand-in instrument: one group of commands. handle returns true when it answered the line
 * (its answers go out through dev.send / dev.sendBytes).
 */
public interface InstrumentCommands {
    boolean handle(String line, Instrument dev) throws java.io.IOException;
}
