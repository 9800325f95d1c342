package de.lorvenix.gba.push;

/**
 * A push that carries a command for the app instead of a message to show.
 */
public class PushCommand {

    private String command;

    private String componentId;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }
}
