/*
 * Renders an expandable card that shows a tag's ID, battery, last communication time, connection
 * status and vehicle info, with a connect/register button and a delete button. The caller owns
 * both the expansion state and the tag data: the card only reads them and reports clicks through
 * its callbacks. Deletion takes two steps. The delete button only sets a locally remembered flag,
 * and onDeleteClick runs only after the user confirms in the dialog that the flag shows. A null
 * tag stands for the unregistered state, and each field then falls back to a "-" placeholder.
 */
package kr.co.prinoto.siteaccess.presentation.screens.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kr.co.prinoto.siteaccess.data.models.ConnectionStatus
import kr.co.prinoto.siteaccess.data.models.Tag
import kr.co.prinoto.siteaccess.presentation.components.ExpandableCard
import kr.co.prinoto.siteaccess.presentation.components.StatusIndicator
import kr.co.prinoto.siteaccess.presentation.theme.Blue95
import kr.co.prinoto.siteaccess.presentation.theme.BrandDiscoveryBlue
import kr.co.prinoto.siteaccess.presentation.theme.BrandTrustedBlue
import kr.co.prinoto.siteaccess.presentation.theme.CommonWhite
import kr.co.prinoto.siteaccess.presentation.theme.Neutral40
import kr.co.prinoto.siteaccess.presentation.theme.Neutral60
import kr.co.prinoto.siteaccess.presentation.theme.Neutral90
import kr.co.prinoto.siteaccess.presentation.theme.Neutral95
import kr.co.prinoto.siteaccess.presentation.theme.Red40
import kr.co.prinoto.siteaccess.presentation.theme.Red95
import kr.co.prinoto.siteaccess.presentation.theme.HHISecurityTheme
import kr.co.prinoto.siteaccess.presentation.theme.BodyLarge
import kr.co.prinoto.siteaccess.presentation.theme.ButtonText
import kr.co.prinoto.siteaccess.presentation.theme.CardTitle
import kr.co.prinoto.siteaccess.presentation.theme.InfoLabel

/**
 * Tag 관리 카드 컴포넌트
 *
 * @param isExpanded 카드 펼침 상태
 * @param tag Tag 정보 (null인 경우 미등록 상태)
 * @param onClick 카드 클릭 콜백
 * @param onConnectClick 연결 버튼 클릭 콜백
 * @param onDeleteClick 삭제 확인 콜백
 */
@Composable
fun TagManagementCard(
    isExpanded: Boolean,
    tag: Tag?,
    onClick: () -> Unit,
    onConnectClick: () -> Unit,
    onDeleteClick: () -> Unit = {}
) {
    // The dialog flag is private to this composable and held with remember, so it survives
    // recomposition but resets to false if the card leaves composition; the parent never sees or
    // controls it.
    var showUnregisterDialog by remember { mutableStateOf(false) }
    ExpandableCard(
        isExpanded = isExpanded,
        containerColor = BrandTrustedBlue,
        title = "Tag 관리",
        onClick = onClick,
        expandedContent = {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // 카드 제목
            Text(
                text = "Tag 관리",
                color = Color.White,
                style = CardTitle
            )

            // 태그 정보 영역
            Column(verticalArrangement = Arrangement.spacedBy(20.dp)) {
                // 정보 박스
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(CommonWhite)
                        .padding(horizontal = 16.dp, vertical = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // With no tag, the ID row shows "-".
                    InfoRow("TAG ID", tag?.tagId ?: "-")
                    // Battery is shown only while CONNECTED, so a CONNECTING tag with batteryLevel
                    // 80 still shows "- %". The equality check also proves the tag is non-null,
                    // which lets tag.batteryLevel be read without a safe call.
                    InfoRow(
                        "배터리",
                        if (tag?.connectionStatus == ConnectionStatus.CONNECTED) "${tag.batteryLevel}%" else "- %"
                    )
                    InfoRow(
                        "마지막 통신", when {
                            // A NOT_REGISTERED tag shows "-" even if lastCommunication holds a
                            // value; every other status shows that value, or "-" when it is null.
                            tag == null || tag.connectionStatus == ConnectionStatus.NOT_REGISTERED -> "-"
                            else -> tag.lastCommunication ?: "-"
                        }
                    )

                    // 연결상태 row (상태 인디케이터 포함)
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // This row is built inline rather than with InfoRow because its value is a
                        // composable indicator, not a string. The 84dp label width matches InfoRow
                        // so the values line up in one column.
                        Text(
                            text = "연결상태",
                            modifier = Modifier.width(84.dp),
                            color = Neutral60,
                            style = InfoLabel
                        )
                        // When the tag is null, nothing is drawn beside the label.
                        tag?.connectionStatus?.let { StatusIndicator(it) }
                    }

                    // Vehicle info falls back to "-" for a null tag or a null field.
                    InfoRow("이륜차 정보", tag?.vehicleInfo ?: "-")
                }
                // 버튼 행
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(24.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // 연결/등록 버튼
                    val connectEnabled = tag == null ||
                            tag.connectionStatus == ConnectionStatus.NOT_REGISTERED ||
                            tag.connectionStatus == ConnectionStatus.DISCONNECTED

                    // Connect is enabled only for a null tag, NOT_REGISTERED or DISCONNECTED. It
                    // is disabled for CONNECTED, CONNECTING and SEARCHING, so a second connect
                    // cannot start while one is under way.
                    Button(
                        onClick = onConnectClick,
                        modifier = Modifier
                            .weight(1f)
                            .height(44.dp),
                        enabled = connectEnabled,
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Blue95,
                            contentColor = BrandDiscoveryBlue,
                            disabledContainerColor = Neutral90,
                            disabledContentColor = Neutral60
                        )
                    ) {
                        // This when has no else branch, so it compiles only while it covers every
                        // ConnectionStatus value plus null. Adding a status to the enum forces a
                        // new label here. Null and NOT_REGISTERED share the "등록" label.
                        Text(
                            text = when (tag?.connectionStatus) {
                                ConnectionStatus.CONNECTED -> "연결됨"
                                ConnectionStatus.CONNECTING -> "연결중..."
                                ConnectionStatus.DISCONNECTED -> "재연결"
                                ConnectionStatus.NOT_REGISTERED -> "등록"
                                ConnectionStatus.SEARCHING -> "검색중..."
                                null -> "등록"
                            },
                            style = ButtonText
                        )
                    }
                    // Delete is enabled for any existing tag that is not NOT_REGISTERED, which
                    // includes CONNECTING and SEARCHING. A null tag disables it.
                    val deleteEnabled = tag != null &&
                            tag.connectionStatus != ConnectionStatus.NOT_REGISTERED
                    // 삭제 버튼
                    Button(
                        onClick = { showUnregisterDialog = true },
                        modifier = Modifier
                            .weight(1f)
                            .height(44.dp),
                        enabled = deleteEnabled,
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Red95,
                            contentColor = Red40,
                            disabledContainerColor = Neutral95,
                            disabledContentColor = Neutral60
                        )
                    ) {
                        // The button never calls onDeleteClick directly; it only opens the
                        // confirmation dialog below.
                        Text(text = "삭제", style = ButtonText)
                    }
                }
            }
        }
    })
    // The dialog sits outside ExpandableCard as a sibling, so whether it shows depends only on the
    // flag and not on isExpanded.
    if (showUnregisterDialog) {
        // A tap outside, back navigation and the cancel button all just clear the flag without
        // calling onDeleteClick.
        AlertDialog(
            onDismissRequest = { showUnregisterDialog = false },
            title = { Text(text = "Tag 등록 해제", style = CardTitle, color = Neutral40) },
            text = {
                Text(
                    text = "등록된 Tag를 삭제하시겠습니까? 삭제 후 다시 등록해야 합니다.",
                    style = BodyLarge,
                    color = Neutral40
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    showUnregisterDialog = false
                    onDeleteClick()
                }) {
                    // The confirm action clears the flag before calling onDeleteClick, so the
                    // dialog closes even if the callback changes the tag and triggers
                    // recomposition.
                    Text(text = "삭제", style = BodyLarge, color = BrandTrustedBlue)
                }
            },
            dismissButton = {
                TextButton(onClick = { showUnregisterDialog = false }) {
                    Text(text = "취소", style = BodyLarge, color = Neutral60)
                }
            },
            shape = RoundedCornerShape(12.dp),
            containerColor = CommonWhite
        )
    }
}

/**
 * 정보 표시용 Row 컴포넌트
 */
@Composable
private fun InfoRow(
    label: String,
    value: String
) {
    // Shared layout for the plain text rows: a fixed 84dp label column followed by the value, so
    // values in different rows start at the same x position.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            modifier = Modifier.width(84.dp),
            color = Neutral60,
            style = InfoLabel
        )
        Text(
            text = value,
            color = Neutral40,
            style = BodyLarge
        )
    }
}

// Preview
@Preview(showBackground = true)
@Composable
fun TagManagementCardExpandedPreview() {
    // With a null tag, this preview shows every placeholder, an enabled "등록" button and a disabled
    // delete button. onDeleteClick is left at its empty default.
    HHISecurityTheme {
        TagManagementCard(
            isExpanded = true,
            tag = null,
            onClick = {},
            onConnectClick = {}
        )
    }
}

@Preview(showBackground = true)
@Composable
fun TagManagementCardCollapsedPreview() {
    HHISecurityTheme {
        // Same null-tag setup with isExpanded false, to check the collapsed state that
        // ExpandableCard draws from the title and container color passed in.
        TagManagementCard(
            isExpanded = false,
            tag = null,
            onClick = {},
            onConnectClick = {}
        )
    }
}
