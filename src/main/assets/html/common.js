// Shared by the English pages: reads the bridge's JSON replies (strict or single-quoted) and escapes text.
function parseReply(s) {
  if (!s || s === 'error' || s === 'exception') return null;
  try { return JSON.parse(s); } catch (e) { try { return JSON.parse(s.replace(/'/g, '"')); } catch (e2) { return null; } }
}
function esc(s) { return String(s == null ? '' : s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;'); }
function show(html) { document.getElementById('content').innerHTML = html; }
