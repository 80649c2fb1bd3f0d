package lib.page.core;

/** Rethrows errors that must not be handed to an observer (virtual machine errors, linkage errors). */
public final class xi3 {
    private xi3() {
    }

    public static void T(Throwable error) {
        if (error instanceof VirtualMachineError) {
            throw (VirtualMachineError) error;
        }
        if (error instanceof LinkageError) {
            throw (LinkageError) error;
        }
    }
}
