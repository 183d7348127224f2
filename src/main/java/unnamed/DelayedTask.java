package unnamed;

import com.obteza.colix.Control_Camion;

import java.util.ArrayList;

/**
 * Main-thread steps. Kinds 0 to 4 follow a shot on the photo screen (target CaptureCallbacks):
 * send, zoom, cancel, flash and shutter buttons come back. Kind 6 is the truck screen's one-second
 * tick (target Control_Camion): a new cycle of counterValue seconds starts by fetching the truck
 * content (kind 7, on a worker thread) and shows it.
 */
public final class DelayedTask implements Runnable {
    public final Object target;
    public final int kind;

    public DelayedTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((CaptureCallbacks) target).host.sendButton.show();
                break;
            case 1:
                ((CaptureCallbacks) target).host.loupeButton.show();
                break;
            case 2:
                ((CaptureCallbacks) target).host.cancelButton.show();
                break;
            case 3:
                ((CaptureCallbacks) target).host.flashButton.show();
                break;
            case 4:
                ((CaptureCallbacks) target).host.cameraButton.show();
                break;
            case 6: {
                final Control_Camion camion = (Control_Camion) target;
                if (camion.counterValue >= 15) {
                    new Thread(new DelayedTask(camion, 7)).start();
                }
                camion.counterLabel.setText(String.valueOf(camion.counterValue));
                camion.counterValue = camion.counterValue > 1 ? camion.counterValue - 1 : 15;
                camion.handler.postDelayed(this, 1000);
                break;
            }
            case 7: {
                final Control_Camion camion = (Control_Camion) target;
                final ArrayList<RequestParam> params = new ArrayList<>();
                params.add(new RequestParam("user", ColixAppState.login));
                params.add(new RequestParam("pwd", ColixAppState.password));
                final String xml = HttpRequestHelper.call("GetCamionAndroid", params);
                // Only an XML answer replaces the content shown; a failure keeps the last one.
                if (xml.startsWith("<")) {
                    camion.runOnUiThread(() -> {
                        camion.contentXml = xml;
                        camion.onRefresh();
                    });
                }
                break;
            }
            default:
                break;
        }
    }
}
