/*
 * Preview lambda showing NotificationsScreen with a no-op back callback.
 */
package kr.co.prinoto.siteaccess.presentation.screens.notifications

import androidx.compose.runtime.Composable

internal val notificationsScreenPreviewContent: @Composable () -> Unit = { NotificationsScreen(onNavigateBack = {}) }
