/* Stand-in for the AIHelp support SDK (net.aihelp): the acknowledgment handed to a listener. */
package net.aihelp.event;

public interface Acknowledgment {
    void acknowledge(String data);
}
