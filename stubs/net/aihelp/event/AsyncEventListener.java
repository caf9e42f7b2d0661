/* Stand-in for the AIHelp support SDK (net.aihelp): the listener of asynchronous SDK events. */
package net.aihelp.event;

public interface AsyncEventListener {
    void onAsyncEventReceived(String eventData, Acknowledgment acknowledgment);
}
