package sdk.internal.models;

public interface Identifiable {
    Object getIdentifier();
}
