package kr.co.prinoto.ble;

public final class R {
    private R() {}
}
