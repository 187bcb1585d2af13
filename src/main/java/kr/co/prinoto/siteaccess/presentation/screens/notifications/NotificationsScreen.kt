/*
 * Renders a notification list screen that reads its state from NotificationsViewModel and sends
 * filter changes back through setFilter. The screen collects uiState, shows filter tabs for every
 * NotificationFilter entry, and then shows either a filter-specific empty message or one white
 * card per date group. Each card lists its notifications through NotificationItem, which picks an
 * icon by NotificationType and formats the timestamp as a local hour and minute. Back navigation
 * is only passed through to the top app bar.
 */
package kr.co.prinoto.siteaccess.presentation.screens.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.NotificationsOff
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import java.util.Date
import kr.co.prinoto.siteaccess.domain.model.Notification
import kr.co.prinoto.siteaccess.domain.model.NotificationType
import kr.co.prinoto.siteaccess.presentation.components.FilterTabs
import kr.co.prinoto.siteaccess.presentation.components.HHITopAppBar
import kr.co.prinoto.siteaccess.presentation.theme.HHIFigmaIcons
import kr.co.prinoto.siteaccess.presentation.theme.HHISecurityTheme
import kr.co.prinoto.siteaccess.presentation.theme.AppBackground
import kr.co.prinoto.siteaccess.presentation.theme.BodyLarge
import kr.co.prinoto.siteaccess.presentation.theme.BodyMedium
import kr.co.prinoto.siteaccess.presentation.theme.ButtonTextBlue
import kr.co.prinoto.siteaccess.presentation.theme.CommonWhite
import kr.co.prinoto.siteaccess.presentation.theme.IconStrokeGray
import kr.co.prinoto.siteaccess.presentation.theme.InfoLabel
import kr.co.prinoto.siteaccess.presentation.theme.Neutral60
import kr.co.prinoto.siteaccess.presentation.theme.NotificationGreen
import kr.co.prinoto.siteaccess.presentation.theme.TextDark33
import kr.co.prinoto.siteaccess.presentation.theme.TextGray77

/**
 * Takes its view model from Hilt by default, so callers such as the preview only need to pass
 * onNavigateBack.
 */
@Composable
fun NotificationsScreen(
    model: NotificationsViewModel = hiltViewModel(),
    onNavigateBack: () -> Unit
) {
    // collectAsState subscribes to the view model's state flow, so each new emission recomposes
    // the screen with the current filter and groups.
    val uiState by model.uiState.collectAsState()

    Scaffold(
        topBar = {
            HHITopAppBar(
                false,
                "알림",
                true,
                false,
                false,
                onNavigateBack
            )
        },
        containerColor = AppBackground
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(AppBackground)
                .padding(paddingValues)
        ) {
            // Tabs come from NotificationFilter.entries, so they appear in the enum's declaration
            // order, and a tap only forwards the choice to setFilter without changing local state.
            Spacer(modifier = Modifier.height(20.dp))

            // 필터 탭
            FilterTabs(
                tabs = NotificationFilter.entries,
                selectedTab = uiState.selectedFilter,
                onTabSelected = { model.setFilter(it) },
                tabLabel = { it.label },
                modifier = Modifier.padding(horizontal = 20.dp)
            )

            Spacer(modifier = Modifier.height(24.dp))

            // The empty check is on the grouped data, not on the filter, so a filter that matches
            // nothing gets the empty layout.
            if (uiState.notificationsByDate.isEmpty()) {
                // 빈 상태
                Column(
                    modifier = Modifier.fillMaxSize(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // This weight and the weight-2 spacer below split the free height 1:2, so the
                    // icon and message sit about a third of the way down rather than centred.
                    Spacer(modifier = Modifier.weight(1f))

                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.NotificationsOff,
                            contentDescription = null,
                            modifier = Modifier.size(48.dp),
                            tint = Neutral60
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                        // This when is used as an expression, so every NotificationFilter entry
                        // needs a branch and a new entry will not compile until a message is added
                        // here.
                        Text(
                            text = when (uiState.selectedFilter) {
                                NotificationFilter.ALL -> "알림이 없습니다"
                                NotificationFilter.ENTRY -> "출입 알림이 없습니다"
                                NotificationFilter.TAG -> "TAG 알림이 없습니다"
                            },
                            style = BodyMedium,
                            color = Neutral60
                        )
                    }

                    Spacer(modifier = Modifier.weight(2f))
                }
            } else {
                // 날짜별 알림 목록
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp)
                ) {
                    // Cards follow the iteration order of notificationsByDate, and each (date,
                    // notifications) pair becomes one lazy item added without a key, so Compose
                    // tracks it by position.
                    uiState.notificationsByDate.forEach { (date, notifications) ->
                        item {
                            // The whole date group is one card, so a long group is composed as a
                            // single lazy item.
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                colors = CardDefaults.cardColors(
                                    containerColor = CommonWhite
                                ),
                                shape = RoundedCornerShape(8.dp)
                            ) {
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(20.dp)
                                ) {
                                    // 날짜 헤더
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .drawBehind {
                                                // drawBehind comes before the padding, so the line
                                                // is drawn at the bottom of the padded box, 10dp
                                                // below the date text, and is centred on that edge.
                                                drawLine(
                                                    color = IconStrokeGray,
                                                    start = Offset(0f, size.height),
                                                    end = Offset(size.width, size.height),
                                                    strokeWidth = 1.dp.toPx()
                                                )
                                            }
                                            .padding(start = 4.dp, top = 4.dp, end = 4.dp, bottom = 10.dp),
                                        contentAlignment = Alignment.TopStart
                                    ) {
                                        // The date key is shown as given, and no formatting is
                                        // applied here.
                                        Text(
                                            text = date,
                                            style = InfoLabel,
                                            color = Neutral60
                                        )
                                    }

                                    Spacer(modifier = Modifier.height(20.dp))

                                    // 알림 항목들
                                    notifications.forEachIndexed { index, notification ->
                                        if (index > 0) {
                                            // Spacing goes only before items after the first, so
                                            // three notifications get two 24dp gaps and none above
                                            // the first or below the last.
                                            Spacer(modifier = Modifier.height(24.dp))
                                        }

                                        NotificationItem(notification = notification)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Lays out one notification row from left to right as a circled type icon, the title and
 * description, and the time.
 */
@Composable
private fun NotificationItem(
    notification: Notification
) {
    // The minimum height keeps rows with short text at least 40dp tall, and the 22dp spacing
    // separates all three parts.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 40.dp),
        horizontalArrangement = Arrangement.spacedBy(22.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 36dp circular outline holds a 24dp icon, which leaves 6dp of margin on each side.
        Box(
            modifier = Modifier
                .size(36.dp)
                .border(
                    width = 1.dp,
                    color = IconStrokeGray,
                    shape = CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {
            // Only the icon resource and tint change by type, and size and content description are
            // the same in every branch.
            when (notification.type) {
                NotificationType.ENTRY -> {
                    Icon(
                        painter = painterResource(id = HHIFigmaIcons.MeetingRoom),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = NotificationGreen
                    )
                }
                NotificationType.TAG -> {
                    Icon(
                        painter = painterResource(id = HHIFigmaIcons.DirectionsBike),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = ButtonTextBlue
                    )
                }
                NotificationType.SYSTEM -> {
                    Icon(
                        painter = painterResource(id = HHIFigmaIcons.Notifications),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = Neutral60
                    )
                }
            }
        }

        // Weight 1f gives the text column all the width the icon and time do not use, which keeps
        // the time on the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = notification.title,
                style = InfoLabel,
                color = TextDark33
            )
            Text(
                text = notification.description,
                style = BodyMedium,
                color = TextGray77
            )
        }

        // A formatter is created on each composition of the row, and HH:mm gives a 24-hour time in
        // the device's default locale and time zone.
        val timeFormat = java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault())
        // Date(long) reads timestamp as milliseconds since the epoch, so a value that falls at
        // 14:05 local time shows as "14:05" and the day comes only from the card header.
        Text(
            text = timeFormat.format(Date(notification.timestamp)),
            style = BodyLarge,
            color = Neutral60
        )
    }
}

@Preview(showBackground = true)
@Composable
fun NotificationsScreenPreview() {
    // The screen is wrapped in the app theme so the preview uses the same colours and text styles.
    HHISecurityTheme {
        // Only onNavigateBack is passed, with a no-op, so the default hiltViewModel() still
        // supplies the state.
        NotificationsScreen(
            onNavigateBack = {}
        )
    }
}
