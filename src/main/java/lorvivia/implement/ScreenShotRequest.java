package lorvivia.implement;

/**
 * Payload for the "TakeScreenShot" and "TakeScreenShotRaw" hub calls.
 */
class ScreenShotRequest extends BaseRequest {
}
