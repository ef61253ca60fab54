package standin;

/** Stand-in for the network module's firmware: one command group of ModuleServer. */
public interface ModuleCommands {
    /** returns true when it handled the line */
    boolean handle(int code, String args, ModuleServer.Client out) throws java.io.IOException;
}
