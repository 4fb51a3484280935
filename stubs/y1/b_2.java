// Stand-in for share_plus's MethodCallHandler (R8 name y1.b_2): b = its ShareSuccessManager (y7.b_2).
package y1;

public final class b_2 {
    public final Object b;

    public b_2(y7.b_2 manager) {
        this.b = manager;
    }
}
