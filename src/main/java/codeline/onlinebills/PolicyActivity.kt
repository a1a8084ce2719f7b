/*
 * Reuses the About screen with the policy title and text.
 */
package codeline.onlinebills

/**
 * The privacy policy screen.
 */
class PolicyActivity : AboutActivity() {
    override val titleRes = R.string.policy
    override val textRes = R.string.policy_text
}
