/*
 * Shows each non-empty string it collects from a Flow as a short Toast.
 */
package kr.co.prinoto.siteaccess.presentation.screens.tagdetail

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

/**
 * 비어 있지 않은 문자열을 Toast 메시지로 표시하는 FlowCollector
 */
internal class ToastFlowCollector(private val context: Context) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Empty strings are skipped, so emitting one shows nothing.
        if (value.isNotEmpty()) {
            Toast.makeText(context, value, Toast.LENGTH_SHORT).show()
        }
    }
}
