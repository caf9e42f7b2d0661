/* Stand-in for the AIHelp support SDK (net.aihelp), which no registry serves: event kinds. */
package net.aihelp.event;

public enum EventType { INITIALIZATION }
